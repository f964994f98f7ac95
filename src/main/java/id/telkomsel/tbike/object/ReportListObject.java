/*
 * Holds one report row: its id, the bike's name, brand and number, a category, description and
 * status as strings, and the date as a long. The single constructor sets all of these fields.
 */
package id.telkomsel.tbike.object;

public class ReportListObject {
    public int id;
    public String bikeName;
    public String bikeBrand;
    public String bikeNumber;
    public String category;
    public String description;
    public String status;
    public long date;

    public ReportListObject(int id, String bikeName, String bikeBrand, String bikeNumber, String category, String description, String status, long date){
        this.id = id;
        this.bikeName = bikeName;
        this.bikeBrand = bikeBrand;
        this.bikeNumber = bikeNumber;
        this.category = category;
        this.description = description;
        this.status = status;
        this.date = date;
    }
}
