/*
 * One listener for button clicks, selection and value changes of table cells, each given the
 * cell's CellInfo.
 */
package cn.rennevex.control;

public interface EditTableDelegate
{
    void ButtonClicked(CellInfo cellInfo);

    void CellSelected(CellInfo cellInfo);

    void CellValueChanged(CellInfo cellInfo);
}
