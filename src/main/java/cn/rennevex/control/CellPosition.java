/*
 * Position values for a cell in a run of cells: First, Normal, Last, Single.
 */
package cn.rennevex.control;

public enum CellPosition
{
    First,
    Normal,
    Last,
    Single,
}
