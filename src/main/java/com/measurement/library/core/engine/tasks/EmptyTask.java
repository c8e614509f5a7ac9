/*
 * On the worker thread, passes null to the source's handleJson and returns no result.
 */
package com.measurement.library.core.engine.tasks;

public final class EmptyTask extends JsonTask {
    public EmptyTask(JsonSource dataSource) {
        super(dataSource);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        dataSource.handleJson(null);
        return null;
    }
}
