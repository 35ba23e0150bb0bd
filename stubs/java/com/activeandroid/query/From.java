package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ActiveAndroid's query (not served): where, order by, then the rows as models. */
public final class From {
    private final Class<? extends Model> type;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // A Boolean argument becomes the text true or false here, while ActiveAndroid's own
            // From passes it as 1 or 0, the form save() stores.
            args[i] = String.valueOf(values[i]);
        }
        return this;
    }

    public From orderBy(String order) {
        orderBy = order;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) query(null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<? extends Model> rows = query("1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    private List<? extends Model> query(String limit) {
        List<Model> rows = new ArrayList<>();
        try (Cursor c = Model.database(type).query(Model.table(type), null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                rows.add(Model.load(type, c));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
