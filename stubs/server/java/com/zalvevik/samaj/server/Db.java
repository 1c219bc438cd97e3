/* Part of the backend stand-in (see ApiServer): the in-memory data, one Table of JSON rows per kind. */
package com.zalvevik.samaj.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

public class Db {

    private final Map<String, Table> tables = new LinkedHashMap<>();

    /** The table of that name, made empty on first use; idField names the key it numbers. */
    public Table table(String name, String idField) {
        Table t = tables.get(name);
        if (t == null) {
            t = new Table(idField);
            tables.put(name, t);
        }
        return t;
    }

    /** Now, as the app's utcFormat reads server timestamps. */
    public static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    public static class Table {
        public final String idField;
        public final List<JsonObject> rows = new ArrayList<>();
        private int next = 1;

        Table(String idField) {
            this.idField = idField;
        }

        /** Adds the row under a new id (a number) and returns it. */
        public JsonObject insert(JsonObject row) {
            row.addProperty(idField, next++);
            rows.add(row);
            return row;
        }

        public JsonObject get(String id) {
            for (JsonObject r : rows) if (r.has(idField) && r.get(idField).getAsString().equals(id)) return r;
            return null;
        }

        public List<JsonObject> where(Predicate<JsonObject> test) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : rows) if (test.test(r)) out.add(r);
            return out;
        }

        public JsonObject first(Predicate<JsonObject> test) {
            for (JsonObject r : rows) if (test.test(r)) return r;
            return null;
        }

        public int delete(Predicate<JsonObject> test) {
            int before = rows.size();
            rows.removeIf(test);
            return before - rows.size();
        }
    }

    /** A row's field as a string ("" when absent or null). */
    public static String s(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A page of rows, as the app's offset/count paging asks. */
    public static JsonArray page(List<JsonObject> rows, int offset, int count) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, offset); i < rows.size() && i < offset + (count <= 0 ? 10 : count); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** {"key": array} */
    public static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }
}
