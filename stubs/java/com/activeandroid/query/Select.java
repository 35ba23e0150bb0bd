package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's query builder (not served): SELECT * FROM a model's table. */
public final class Select {
    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
