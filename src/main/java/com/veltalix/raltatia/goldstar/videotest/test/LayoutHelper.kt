package com.veltalix.raltatia.goldstar.videotest.test

import android.app.Activity

/** Made for the video test screen, which calls none of its members. */
class LayoutHelper(activity: Activity)
