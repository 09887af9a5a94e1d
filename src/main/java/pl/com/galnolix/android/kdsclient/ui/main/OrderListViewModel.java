/*
 * Holds no state; each getOrders call returns the document LiveData held by the application
 * singleton.
 */
package pl.com.galnolix.android.kdsclient.ui.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.document2.Document;

import java.util.List;

import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;

public class OrderListViewModel extends ViewModel {
    public LiveData<List<Document>> getOrders() {
        return TAppKDSClient.getInstance().getDocuments();
    }
}
