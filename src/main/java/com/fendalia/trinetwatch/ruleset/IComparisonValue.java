package com.fendalia.trinetwatch.ruleset;

/**
 * Interface IComparisonValue is a criteria value that a parameter value
 * is compared with to find the parameter's status level (see
 * 'ComparisonValue.valueOf()').
 */
public interface IComparisonValue
{
}
