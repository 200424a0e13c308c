/*
 * Runs an on-screen video playback test. onCreate binds the layout by hand, sets up the intro text
 * and toolbar, and wires a VideoTestPresenter with the database, network information, model,
 * VideoTestApi and event listener. It then creates a manual task whose VIDEO job runs on a
 * VideoTestWorker thread, with VideoTestApi as its listener. The presenter and its VideoTestApi
 * are shared state that every later lifecycle callback reads, so onCreate must complete before the
 * other callbacks run. onResume and onPause attach and detach the player view and listener,
 * onStart and onStop subscribe and unsubscribe network state, and onDestroy interrupts the helper
 * and test threads.
 */
package com.veltalix.raltatia.goldstar.videotest.test

import android.os.Bundle
import android.os.Looper
import android.text.Html
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.arch.lifecycle.Observer
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.ui.PlayerView
import com.veltalix.raltatia.R
import com.veltalix.raltatia.goldstar.widget.NetworkInfoView
import com.veltalix.raltatia.models.NetworkUiState
import com.veltalix.raltatia.network.NetworkHelper
import core.ActionBarSupport
import core.VideoTestBinding
import helpers.CommonUtils
import introui.IntroBinding
import netinfo.ThreadHolder
import networkstate.NetworkUiStateDataSource
import networkstate.NetworkUiStateProvider
import presentation.VideoTestPresenter
import sdk.SdkServiceLocator
import statusbar.StatusBarHelper
import toolbarui.ToolbarBinding
import triggers.TaskTrigger
import v4.SimpleViewBinding
import videoapi.VideoTestApi
import videoapi.VideoTestWorker
import videoconfig.VideoConfigQuality
import videoevents.VideoEventListener
import videojob.VideoJob
import videoquality.VideoQuality
import videotest.VideoTestModel
import videotest.VideoTestUiRunnable

/**
 * Its lateinit fields are assigned only on the success path of onCreate, so each lifecycle method
 * that reads them depends on the layout binding having succeeded.
 */
class VideoTestActivity : AppCompatActivity() {

    private val lazyLayoutHelper = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LayoutHelper(this)
    }

    /**
     * Resolved from the application graph on first use in onCreate, where it supplies the
     * TelephonyManager that NetworkHelper reads network information from.
     */
    private val telephonyHelper = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        VideoTestApplication.graph.telephonyHelper()
    }

    /**
     * Fires on each emission while the activity is started, between onStart and onStop. It caches
     * the latest state and pushes it to the info view, which stays null if the layout has no
     * R.id.networkInfoView, so then only the cache is updated.
     */
    private val networkStateObserver = Observer<NetworkUiState> { state ->
        networkUiState = state
        networkInfoView?.updateUI(state)
    }

    /**
     * First read in onCreate and handed to the presenter, whose loadVideoConfig call then supplies
     * the configuration for the test.
     */
    private val videoTestModel = lazy {
        VideoTestModel(this)
    }

    /**
     * Its thread is started once in onCreate and interrupted in onDestroy, and the lazy makes both
     * calls reach the same ThreadHolder instance.
     */
    private val threadHolder = lazy {
        ThreadHolder(this)
    }

    private lateinit var networkUiStateDataSource: NetworkUiStateDataSource
    private lateinit var binding: VideoTestBinding
    private lateinit var videoTestPresenter: VideoTestPresenter
    /**
     * Nullable because it is looked up with findViewById after setContentView instead of through
     * the binding.
     */
    private var networkInfoView: NetworkInfoView? = null
    /**
     * Starts as a default state and is replaced by each emission that networkStateObserver
     * receives.
     */
    private var networkUiState = NetworkUiState()

    /**
     * Its exoPlayerHelper value is read once in onCreate to build the VideoTestApi.
     */
    private val playerRepository = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        VideoTestApplication.graph.playerRepository()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binds the layout by hand; any missing required view ends in a NullPointerException below
        val view = layoutInflater.inflate(R.layout.activity_videotest, null, false)
        // id always holds the resource currently being looked up, so the throw at the end names
        // whichever lookup failed. For example, if R.id.playerView is absent, id still equals
        // R.id.playerView when control falls through to that throw.
        var id = R.id.intro
        val introView = view.findViewById<View>(id)
        if (introView != null) {
            val introBinding = IntroBinding.bind(introView)
            id = R.id.loading_include
            val loadingView = view.findViewById<View>(id)
            if (loadingView != null) {
                val spinnerAnimationView = R.id.spinner_animation_view
                // The spinner is only checked for presence, and its absence throws right here,
                // naming the spinner ID rather than the id variable.
                if (loadingView.findViewById<View>(spinnerAnimationView) as LottieAnimationView? == null) {
                    throw NullPointerException(
                        "Missing required view with ID: " +
                            loadingView.resources.getResourceName(spinnerAnimationView)
                    )
                }
                // The include root must be a LinearLayout; any other type throws
                // ClassCastException instead of the missing-view NullPointerException.
                val loadingLayout = loadingView as LinearLayout
                val loadingBinding = SimpleViewBinding(19, loadingLayout)
                id = R.id.playerView
                val playerView = view.findViewById<View>(id) as PlayerView?
                if (playerView != null) {
                    id = R.id.toolbar_include
                    val toolbarView = view.findViewById<View>(id)
                    if (toolbarView != null) {
                        val toolbarBinding = ToolbarBinding.bind(toolbarView)
                        id = R.id.videoEventImageView
                        val videoEventImageView = view.findViewById<View>(id) as ImageView?
                        if (videoEventImageView != null) {
                            id = R.id.videoEventTextView
                            val videoEventTextView = view.findViewById<View>(id) as TextView?
                            if (videoEventTextView != null) {
                                id = R.id.videoLoadingLayout
                                val videoLoadingLayout = view.findViewById<View>(id) as ProgressBar?
                                if (videoLoadingLayout != null) {
                                    id = R.id.videoProgressBar
                                    val videoProgressBar = view.findViewById<View>(id) as ProgressBar?
                                    if (videoProgressBar != null) {
                                        id = R.id.videoQualityTextView
                                        val videoQualityTextView = view.findViewById<View>(id) as TextView?
                                        if (videoQualityTextView != null) {
                                            // Every lookup succeeded at this point, so the root is
                                            // cast to ConstraintLayout and the binding is filled
                                            // field by field before it is stored.
                                            val rootLayout = view as ConstraintLayout
                                            val videoTestBinding = VideoTestBinding()
                                            videoTestBinding.intro = introBinding
                                            videoTestBinding.loadingInclude = loadingBinding
                                            videoTestBinding.playerView = playerView
                                            videoTestBinding.toolbar = toolbarBinding
                                            videoTestBinding.videoEventImageView = videoEventImageView
                                            videoTestBinding.videoEventTextView = videoEventTextView
                                            videoTestBinding.videoLoadingLayout = videoLoadingLayout
                                            videoTestBinding.videoProgressBar = videoProgressBar
                                            videoTestBinding.videoQualityTextView = videoQualityTextView
                                            binding = videoTestBinding
                                            // The inflated root is the content view, so the views
                                            // held in binding are the ones on screen.
                                            setContentView(rootLayout)
                                            networkInfoView = findViewById(R.id.networkInfoView)
                                            StatusBarHelper.setStatusBarColor(this, R.color.status_bar_background)

                                            // The string resource is parsed as HTML, so markup
                                            // inside it shows as formatting instead of literal
                                            // tags.
                                            with(binding.intro as IntroBinding) {
                                                (introText as TextView).text = Html.fromHtml(
                                                    getString(R.string.testing_video_experience),
                                                    Html.FROM_HTML_MODE_LEGACY
                                                )
                                            }

                                            with(binding.toolbar as ToolbarBinding) {
                                                // The default title and subtitle are blanked so that
                                                // only the custom toolbarTitle TextView shows the
                                                // heading.
                                                toolbar.title = ""
                                                toolbar.subtitle = ""
                                                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_36dp)
                                                toolbar.findViewById<TextView>(R.id.toolbarTitle).text =
                                                    getString(R.string.video_test_tool_bar)
                                                CommonUtils.configureToolbarUtils(toolbar, null, 42f, 11)
                                                setSupportActionBar(toolbar)
                                                supportActionBar?.setDisplayHomeAsUpEnabled(true)

                                                // A navigation click finishes the activity directly.
                                                toolbar.setNavigationOnClickListener {
                                                    finish()
                                                }
                                            }

                                            // Assigned before onCreate returns because onStart,
                                            // which runs next, observes it.
                                            networkUiStateDataSource = ActionBarSupport
                                                .entryPoint(NetworkUiStateProvider::class.java)
                                                .networkUiStateDataSource()

                                            val networkHelper = NetworkHelper(applicationContext)
                                            val repository = playerRepository.value
                                            val videoTestApi = VideoTestApi(repository.exoPlayerHelper.value)
                                            // The player view is attached right away; onPause
                                            // clears it and onResume sets it again.
                                            videoTestApi.playerView = binding.playerView as PlayerView

                                            videoTestPresenter = VideoTestPresenter(this)
                                            val model = videoTestModel.value
                                            val database = CommonUtils.getDatabase(applicationContext)
                                            val telephonyManager =
                                                telephonyHelper.value.getTelephonyManager(applicationContext)
                                            videoTestPresenter.apply {
                                                // The database is set only when one was found and
                                                // the presenter has none yet, so an existing value
                                                // is kept.
                                                if (database != null && this.database == null) {
                                                    this.database = database
                                                }
                                                this.networkInformation =
                                                    networkHelper.getNetworkInformation(telephonyManager)
                                                // Thread.start throws IllegalThreadStateException if
                                                // it is called twice on the same thread, so this
                                                // runs once per ThreadHolder.
                                                threadHolder.value.thread.start()
                                                this.videoTestModel = model
                                                this.videoTestApi = videoTestApi
                                                // Inside apply, this is the presenter, so the
                                                // listener is built around it; onResume later hands
                                                // this listener to VideoTestApi.
                                                this.videoListener = VideoEventListener(this)
                                            }

                                            val presenter = videoTestPresenter
                                            // The cast requires the presenter's view to be a
                                            // VideoTestActivity; any other type throws
                                            // ClassCastException.
                                            val activity = presenter.view as VideoTestActivity
                                            activity.runOnUiThread(VideoTestUiRunnable(activity, 0))
                                            activity.runOnUiThread(VideoTestUiRunnable(activity, 4))
                                            // first() throws NoSuchElementException if the config
                                            // lists no qualities, and the cast requires that
                                            // element to be a VideoConfigQuality.
                                            val videoConfig = presenter.videoTestModel.loadVideoConfig()
                                            val qualityName =
                                                (videoConfig.qualities.first() as VideoConfigQuality).quality
                                            // Unknown quality names fall back to SD
                                            var quality: VideoQuality = VideoQuality.SD
                                            try {
                                                quality = VideoQuality.valueOf(qualityName)
                                            } catch (e: Exception) {
                                            }
                                            // The label shown is the enum's value, so a quality
                                            // name that valueOf rejects ends up displaying SD's
                                            // value.
                                            val qualityLabel = quality.value
                                            (activity.binding.videoQualityTextView as TextView).text = qualityLabel

                                            val testApi = presenter.videoTestApi
                                            val networkInformation = presenter.networkInformation
                                            // Resets VideoTestApi before a new run. Any unfinished
                                            // earlier test thread is interrupted, then the thread,
                                            // playback state and result are cleared and finished
                                            // is set to false, so onResume will not replay a stale
                                            // result.
                                            if (!testApi.finished) {
                                                testApi.testThread?.interrupt()
                                            }
                                            testApi.testThread = null
                                            testApi.networkInformation = networkInformation
                                            testApi.playbackState = null
                                            testApi.finished = false
                                            testApi.result = null

                                            // Creates the manual video task and runs its video job on a worker thread
                                            val taskScheduler = SdkServiceLocator.INSTANCE.taskScheduler()
                                            val trigger = TaskTrigger.MANUAL
                                            // initialize runs before createTask, and the task is
                                            // stamped with the current time in milliseconds and
                                            // the MANUAL trigger.
                                            taskScheduler.initializer.initialize()
                                            val task = taskScheduler.createTask(
                                                System.currentTimeMillis(),
                                                "manual_video",
                                                null,
                                                trigger
                                            )
                                            // A null task starts no worker, and the method still
                                            // returns normally.
                                            if (task != null) {
                                                // first throws NoSuchElementException if the task
                                                // has no job of type VIDEO. The cast requires that
                                                // job to be a VideoJob, which then reports to
                                                // testApi.
                                                val videoJob = task.jobs.first { it.jobType() == "VIDEO" } as VideoJob
                                                videoJob.videoTestListener = testApi
                                                videoJob.callbackLooper = Looper.getMainLooper()
                                                videoJob.videoConfig = videoConfig
                                                task.listener = testApi
                                                try {
                                                    val worker = VideoTestWorker(task)
                                                    // testThread is stored before start so that
                                                    // onDestroy and a later reset can interrupt the
                                                    // worker while it runs.
                                                    testApi.testThread = worker
                                                    worker.start()
                                                } catch (e: Exception) {
                                                }
                                            }
                                            // Returning here skips the missing-view throw below.
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a nested lookup returned null, and id names that lookup's resource;
        // for example, it names R.id.videoProgressBar if that view is missing.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onDestroy() {
        // Interrupts the helper thread and, unless the test has finished, the worker thread, then
        // drops the worker reference before super.onDestroy runs.
        val presenter = videoTestPresenter
        (presenter.view as VideoTestActivity).threadHolder.value.thread.interrupt()
        val testApi = presenter.videoTestApi
        if (!testApi.finished) {
            testApi.testThread?.interrupt()
        }
        testApi.testThread = null
        super.onDestroy()
    }

    override fun onPause() {
        // Detaches the player view and listener from VideoTestApi while the activity is paused;
        // onResume restores both.
        val testApi = videoTestPresenter.videoTestApi
        testApi.playerView = null
        testApi.videoListener = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val presenter = videoTestPresenter
        // Reattaches the bound player view and the presenter's listener; right after onCreate this
        // sets the same player view again.
        val playerView = binding.playerView as PlayerView
        val testApi = presenter.videoTestApi
        val listener = presenter.videoListener
        testApi.playerView = playerView
        testApi.videoListener = listener
        // A test that already finished reports its result again
        if (testApi.finished) {
            testApi.result?.let { listener.onTestResult(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Ties observation to the started state: this activity is the owner here, and onStop
        // removes every observer registered for it.
        networkUiStateDataSource.observe(this, networkStateObserver)
    }

    override fun onStop() {
        super.onStop()
        networkUiStateDataSource.removeObservers(this)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }

}
