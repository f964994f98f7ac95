package id.telkomsel.tbike.model.param;

import id.telkomsel.tbike.model.ProblemCategory;

import java.util.List;

import lombok.Setter;

/**
 * Class untuk menyimpan data category.
 */
@Setter
public class ListProblemCategory {

    /**
     * List category.
     */
    private List<ProblemCategory> list;

    /**
     * Constructor tanpa parameter untuk ListProblemCategory.
     */
    public ListProblemCategory() {
    }

    /**
     * Returns null until setList is called; the list is returned as held, not copied.
     */
    public List<ProblemCategory> getList() {
        return list;
    }
}
