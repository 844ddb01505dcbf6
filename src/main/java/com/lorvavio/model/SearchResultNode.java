/*
 * Pairs a category label with a list of results of any element type; both are stored by reference
 * and never change.
 */
package com.lorvavio.model;

import java.util.List;

public class SearchResultNode<E> {
    private String category;
    private List<E> result;

    public SearchResultNode(String category, List<E> result) {
        this.category = category;
        this.result = result;
    }

    public String getCategory() {
        return category;
    }

    public List<E> getResult() {
        return result;
    }
}
