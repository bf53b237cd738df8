package com.zaldarex.util.diff.cfg;

/**
 * Allows you to do row count comparison instead of full compare. For that you provide filters for left and right datasets
 * Filters means 'save only that subset of data that fits the filter' and filter is 'column equals/not equals to the
 * value'. Several filters means they are joined by 'AND'. So if you want to apply only one filter just use addLeft and
 * addRight. If you want to apply more filters just use addLeft and addRight as many times as needed.
 */
public interface FilterInformation {
    /**
     * Adds an equals/not equals filter on the first dataset by column index
     *
     * @param columnIndex column index
     * @param value       value to compare with
     * @param filterType  filter: equals/not equals
     */
    public FilterInformation addLeft(int columnIndex, Object value, FilterType filterType);

    /**
     * Adds an equals/not equals filter on the first dataset by column name
     *
     * @param columnName column name
     * @param value      value to compare with
     * @param filterType filter: equals/not equals
     */
    public FilterInformation addLeft(String columnName, Object value, FilterType filterType);


    /**
     * Adds an equals/not equals filter on the second dataset by column index
     *
     * @param columnIndex column index
     * @param value       value to compare with
     * @param filterType  filter: equals/not equals
     */
    public FilterInformation addRight(int columnIndex, Object value, FilterType filterType);

    /**
     * Adds an equals/not equals filter on the second dataset by column name
     *
     * @param columnName column name
     * @param value      value to compare with
     * @param filterType filter: equals/not equals
     */
    public FilterInformation addRight(String columnName, Object value, FilterType filterType);
}
