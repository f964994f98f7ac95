/*
 * Holds one vehicle type with its model id, type id, name and status, all set by the constructor.
 */
package id.telkomsel.tbike.object;

public class VehicleTypeObject {
    public int model_id;
    public int type_id;
    public String type_name;
    public int type_status;

    public VehicleTypeObject(int model_id, int type_id, String type_name, int type_status) {
        this.model_id = model_id;
        this.type_id = type_id;
        this.type_name = type_name;
        this.type_status = type_status;
    }
}
