/*
 * Holds one vehicle brand. Its two constructors fill different fields beyond id and name: one sets
 * status and last update, the other the brand's list of models, leaving the rest at 0 or null.
 */
package id.telkomsel.tbike.object;

import java.util.List;

public class VehicleBrandObject {
    public int brand_id;
    public String brand_name;
    public int brand_status;
    public long last_update;
    public List<VehicleModelObject> models;

    public VehicleBrandObject(int brand_id, String brand_name, int brand_status, long last_update) {
        this.brand_id = brand_id;
        this.brand_name = brand_name;
        this.brand_status = brand_status;
        this.last_update = last_update;
    }

    public VehicleBrandObject(int brand_id, String brand_name, List<VehicleModelObject> models) {
        this.brand_id = brand_id;
        this.brand_name = brand_name;
        this.models = models;
    }
}
