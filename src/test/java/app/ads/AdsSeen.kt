package app.ads

import app.res.AppBase

/** For tests outside this package: whether any network showed an ad (a shown ad makes its network wait). */
fun anyAdShown(): Boolean = AppBase.instance.adsCoordinator.let { listOf(it.admobManager.canShow, it.unityManager.canShow, it.applovinManager.canShow) }.any { !it }
