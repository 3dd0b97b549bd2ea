/*
 * JSON model holding a category's array of subcategories, mapped by the field name.
 */
package com.zalrotro.schoolboy.model;

public class SBCategory {

    // API Class
    private SBSubCategory[] subCategories;

    public SBSubCategory[] getSubCategories() {
        return subCategories;
    }
}
