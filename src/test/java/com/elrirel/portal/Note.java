package com.elrirel.portal;

import com.elrirel.portal.data.NoSerialize;
import com.elrirel.portal.data.cache.data.CloudData;

/** A cloud record, as the app's models are: its server id is not sent. */
public class Note implements CloudData<Note> {
    public String title;
    public int steps;
    @NoSerialize
    public String serverId;

    public Note(String title, int steps) {
        this.title = title;
        this.steps = steps;
    }

    @Override
    public Class<Note> getClassType() {
        return Note.class;
    }

    @Override
    public void setData(Note data) {
    }

    @Override
    public void setId(String id) {
        serverId = id;
    }
}
