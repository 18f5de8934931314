package torvenor.go.data;

/**
 * Pairs a subcategory id with its name.
 */
public class Subcategory {
    public String subcategory_name;
    public int subcategory_id;

    public Subcategory(int subcategory_id, String subcategory_name ){
        this.subcategory_id=subcategory_id;
        this.subcategory_name=subcategory_name;
    }
}
