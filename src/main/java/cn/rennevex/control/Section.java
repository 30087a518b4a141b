package cn.rennevex.control;

import java.util.ArrayList;

/**
 * One group of cells in an EditTable, with an optional header and footer. SelectedIndex is the
 * index of the checked cell when the section is used as a single choice.
 */
public class Section {
    public String Header;
    public String Footer;
    public boolean DisplayHeader;
    public boolean DisplayEditHeader;
    public boolean DisplayFooter;
    public boolean IsEditMode;
    public int SelectedIndex = -1;

    ArrayList<CellInfo> m_Cells = new ArrayList<CellInfo>();
    private int m_Index;
    private EditTable m_Table;

    /** Adds a new cell at the end; the cell shares this section's table. */
    public CellInfo AddCell() {
        CellInfo cell = new CellInfo();
        cell.setTable(m_Table);
        cell.setSection(this);
        m_Cells.add(cell);
        return cell;
    }

    /** Adds a new cell at index; the cells from index on move one down. */
    public CellInfo InsertCell(int index) {
        CellInfo cell = new CellInfo();
        cell.setTable(m_Table);
        cell.setSection(this);
        m_Cells.add(index, cell);
        return cell;
    }

    public void RemoveCell(CellInfo cell) {
        m_Cells.remove(cell);
    }

    public void ClearCell() {
        m_Cells.clear();
    }

    /** The live list of cells. */
    public ArrayList<CellInfo> getCellInfos() {
        return m_Cells;
    }

    public int GetCellCount() {
        return m_Cells.size();
    }

    public CellInfo GetCellAtIndex(int i) {
        return m_Cells.get(i);
    }

    public int getIndex() {
        return m_Index;
    }

    public void setIndex(int index) {
        m_Index = index;
    }

    public EditTable getTable() {
        return m_Table;
    }

    /** Points the section and every cell already in it at table. */
    public void setTable(EditTable table) {
        m_Table = table;
        for (CellInfo c : m_Cells)
            c.setTable(table);
    }
}
