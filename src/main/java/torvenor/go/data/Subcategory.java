package torvenor.go.data;

/**
 * Pairs a subcategory id with its name; the id lives in subcategory_id123.
 */
public class Subcategory {
    public String subcategory_name;
    public int subcategory_id123;

    public Subcategory(int subcategory_id, String subcategory_name ){
        this.subcategory_id123=subcategory_id;
        this.subcategory_name=subcategory_name;
    }
}
