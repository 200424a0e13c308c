package sdk.core.collection.ipc;

import android.os.RemoteException;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

/**
 * A client of UiUpdaterService, told the UI fields at each update.
 */
public interface IUiUpdateListener {
    void onUiFieldsUpdated(UiFieldsForOs uiFields) throws RemoteException;
}
