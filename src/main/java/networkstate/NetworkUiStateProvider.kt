package networkstate

/** Where screens get the one NetworkUiStateDataSource (see core.ActionBarSupport.entryPoint). */
interface NetworkUiStateProvider {
    fun networkUiStateDataSource(): NetworkUiStateDataSource
}
