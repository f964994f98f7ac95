/*
 * Callbacks that a service-booking presenter makes into its screen: the booking result and, for
 * each list it loads, the loaded items.
 */
package id.telkomsel.tbike.contract;

import id.telkomsel.tbike.interfaces.base_contract.View;
import id.telkomsel.tbike.model.MyBike;
import id.telkomsel.tbike.model.Outlet;
import id.telkomsel.tbike.model.ResponseServiceHistory;
import id.telkomsel.tbike.model.ServiceHours;
import id.telkomsel.tbike.model.ServiceMaintenance;

import java.util.List;

/**
 * The service booking screen as ServiceBikePresenter sees it.
 */
public interface ServiceBikeView extends View {
    /**
     * true when the server accepted the booking.
     */
    void onCreateService(boolean result);

    void onLoadMyBike(List<MyBike> bikes);

    void onLoadOutlet(List<Outlet> outlets);

    void onLoadHour(List<ServiceHours> list);

    void onLoadServiceType(List<ServiceMaintenance> serviceTypes);

    /**
     * Receives the whole response object rather than a list, unlike the other loads.
     */
    void onLoadHistory(ResponseServiceHistory response);
}
