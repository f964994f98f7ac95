package id.telkomsel.tbike.utility;

import id.telkomsel.tbike.app.Constant;
import id.telkomsel.tbike.model.PackageBikeStatus;
import id.telkomsel.tbike.model.PackageFeatures;
import id.telkomsel.tbike.model.PackageProduct;

/**
 * Looks up a bike's current package in Constant.packagesBikes, which HomeActivity loads from
 * packages/current.
 */
public class PackageUtil {

    /**
     * Null when the packages are not loaded yet or the bike is not among them.
     */
    public static PackageBikeStatus getPackageBikeStatus(int bikeId) {
        if (Constant.packagesBikes == null) {
            return null;
        }
        for (PackageBikeStatus status : Constant.packagesBikes) {
            if (status.getBikeId() != null && status.getBikeId() == bikeId) {
                return status;
            }
        }
        return null;
    }

    /**
     * True when the bike's current package includes the feature with the given id
     * (1 = engine on/off, 2 = geofence, 4 = speed limit).
     */
    public static boolean checkFeature(int bikeId, int featureId) {
        PackageBikeStatus status = getPackageBikeStatus(bikeId);
        if (status == null) {
            return false;
        }
        PackageProduct currentPackage = status.getCurrrentPackage();
        if (currentPackage == null || currentPackage.getFeatures() == null) {
            return false;
        }
        for (PackageFeatures feature : currentPackage.getFeatures()) {
            if (feature.getId() == featureId) {
                return true;
            }
        }
        return false;
    }
}
