package sdk.core.collection.ipc.ui;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

/**
 * Told the UI fields of each UI measurement (UiUpdateManager).
 */
public interface UiUpdateListener {
    void onUpdate(UiFieldsForOs uiFieldsForOs);
}
