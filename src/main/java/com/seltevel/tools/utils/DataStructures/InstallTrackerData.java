/*
 * Value object for one install-tracking click record (timestamp, keyword, source, target,
 * referrer) that moves between a database row and JSON. parseFromCursor and getContentValues use
 * the same column names, storing the timestamp as click_timestamp, while toJson and parseFromJson
 * use the key "timestamp". equals and hashCode both cover all five fields, so two records with the
 * same values count as duplicates.
 */
package com.seltevel.tools.utils.DataStructures;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Objects;

import org.json.JSONObject;

public class InstallTrackerData
{
    private long timestamp;
    private String keyword, source, target, referrer;

    public InstallTrackerData(long _timestamp, String _keyword, String _source, String _target, String _referrer)
    {
        this.timestamp = _timestamp;
        this.keyword = _keyword;
        this.source = _source;
        this.target = _target;
        this.referrer = _referrer;
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position it first.
     * getColumnIndex gives -1 for a column missing from the result set, and any such column makes
     * the method return null rather than a partial record.
     */
    public static InstallTrackerData parseFromCursor(Cursor _cursor)
    {
        int timestamp_column_index = _cursor.getColumnIndex("click_timestamp");
        int keyword_column_index = _cursor.getColumnIndex("keyword");
        int source_column_index = _cursor.getColumnIndex("source");
        int target_column_index = _cursor.getColumnIndex("target");
        int referrer_column_index = _cursor.getColumnIndex("referrer");

        if (timestamp_column_index >=0 && keyword_column_index >= 0 && source_column_index >= 0 && target_column_index >= 0 && referrer_column_index >= 0)
        {
            return new InstallTrackerData( _cursor.getLong(timestamp_column_index),
                    _cursor.getString(keyword_column_index),
                    _cursor.getString(source_column_index),
                    _cursor.getString(target_column_index),
                    _cursor.getString(referrer_column_index));
        }
        else return  null;
    }

    /**
     * Returns null for malformed JSON or for any missing key, because getLong and getString throw
     * in those cases.
     */
    public static InstallTrackerData parseFromJson(String _json)
    {
        try
        {
            JSONObject object = new JSONObject(_json);

            return new InstallTrackerData(  object.getLong("timestamp"),
                    object.getString("keyword"),
                    object.getString("source"),
                    object.getString("target"),
                    object.getString("referrer"));
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstallTrackerData that = (InstallTrackerData) o;
        // The primitive timestamp is compared with ==, while the strings use Objects.equals, so
        // two null fields match.
        return timestamp == that.timestamp && Objects.equals(keyword, that.keyword)
                && Objects.equals(source, that.source) && Objects.equals(target, that.target)
                && Objects.equals(referrer, that.referrer);
    }

    /**
     * Keys match the columns parseFromCursor reads, so a stored row can be read back into an equal
     * object.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("click_timestamp", this.timestamp);
        values.put("keyword", this.keyword);
        values.put("source", this.source);
        values.put("target", this.target);
        values.put("referrer", this.referrer);

        return values;
    }

    public String getKeyword()
    {
        return this.keyword;
    }

    public String getReferrer()
    {
        return this.referrer;
    }

    public String getSource()
    {
        return this.source;
    }

    public String getTarget()
    {
        return this.target;
    }

    /**
     * Boxes the primitive timestamp, so the result is never null.
     */
    public Long getTimestamp()
    {
        return this.timestamp;
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the fields equals compares, keeping equal records at equal hashes.
        return Objects.hash(timestamp, keyword, source, target, referrer);
    }

    /**
     * Writes the keys parseFromJson expects, so toJson and then parseFromJson give an equal
     * object. A null string field is left out of the JSON by put, and parseFromJson then returns
     * null. Returns null if a put throws.
     */
    public JSONObject toJson()
    {
        JSONObject object = null;

        try
        {
            object = new JSONObject();
            object.put("timestamp", this.timestamp);
            object.put("keyword", this.keyword);
            object.put("source", this.source);
            object.put("target", this.target);
            object.put("referrer", this.referrer);
        }
        catch (Exception e)
        {
            return null;
        }

        return object;
    }
}
