package videoapi

import sdk.Task

/** The thread a video test task runs on. */
class VideoTestWorker(private val task: Task) : Thread("VideoTestWorker") {
    override fun run() = task.run()
}
