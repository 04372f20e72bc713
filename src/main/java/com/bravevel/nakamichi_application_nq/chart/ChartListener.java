/*
 * Receives the new value each time ChartView moves a band tracer or a filter tracer during a drag.
 */
package com.bravevel.nakamichi_application_nq.chart;

public interface ChartListener {
    void onTracerChanged(float value);

    void onFilterChanged(float value);
}
