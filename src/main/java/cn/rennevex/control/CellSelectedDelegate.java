/*
 * Callback for a cell being selected, registered with CellInfo.setOnCellSelected.
 */
package cn.rennevex.control;

public interface CellSelectedDelegate
{
    void CellSelected(CellInfo cellInfo);
}
