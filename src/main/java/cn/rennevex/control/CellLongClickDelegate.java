/*
 * Callback for a long click on a cell, registered with CellInfo.setOnCellLongClicked.
 */
package cn.rennevex.control;

public interface CellLongClickDelegate {
    void CellLongClicked(CellInfo cellInfo);
}
