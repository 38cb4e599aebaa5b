package com.x.dauglas.atfirstsight.main.models.entites;

/**
 * Base of the stored entities: the integer key "id" that the database assigns on save.
 */
public class AFEntityBase {

    private int id;

    public int getId() {
        return id;
    }
}
