/*
 * Callback for a cell's value changing, registered with CellInfo.setOnValueChange.
 */
package cn.rennevex.control;

public interface CellValueChangedDelegate {
    void CellValueChanged(CellInfo cellInfo);
}
