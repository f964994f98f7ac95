/*
 * Holds one package offer: sku, title, price and description as strings, plus a list of feature
 * strings, all set by the constructor.
 */
package id.telkomsel.tbike.object;

import java.util.List;

public class PackageObject {
    public String sku;
    public String title;
    public String price;
    public String desc;
    public List<String> features;

    public PackageObject(String sku, String title, String price, String desc, List<String> features){
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.desc = desc;
        this.features = features;
    }
}
