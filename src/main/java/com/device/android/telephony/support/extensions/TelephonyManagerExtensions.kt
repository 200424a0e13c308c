package com.device.android.telephony.support.extensions

import android.telephony.TelephonyManager

/** The name of the operator of the mobile network the phone is registered on. */
fun TelephonyManager.getNetworkName(): String? = networkOperatorName
