package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's Select, which no registry serves: starts a query on a model.
 */
public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
