/*
 * Holds one vehicle model that links to its brand and type objects. The constructor sets only id
 * and name, so every other field stays 0 or null.
 */
package id.telkomsel.tbike.object;

import java.util.Date;

public class VehicleModelObject {
    public int bikeFuelConsumption;
    public int bikeModelStatus;
    public String bikeModelType;
    public String bikeModelYear;
    public Date lastUpdate;
    public VehicleBrandObject tbBikeBrand;
    public VehicleTypeObject tbBikeType;
    public int bikeModelId;
    public String bikeModelName;

    public VehicleModelObject(int bikeModelId, String bikeModelName) {
        this.bikeModelId = bikeModelId;
        this.bikeModelName = bikeModelName;
    }
}
