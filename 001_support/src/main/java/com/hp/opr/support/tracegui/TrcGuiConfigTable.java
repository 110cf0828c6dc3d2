/*
 * Serves as a Swing table model over an ordered list of TrcGuiRow objects, each identified by its
 * UUID rather than by its position. Adding, replacing, removing and moving rows all find a row by
 * comparing ids, so a row with an id already in the list replaces the existing one in place
 * instead of being added again. The rows can be saved to an XML file and read back, with the
 * caller choosing the element names. loadFromXML routes every element through modifyRow, so
 * duplicate ids in a file collapse into one row. Of the mutators, only setValueAt notifies table
 * listeners itself.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TrcGuiConfigTable extends AbstractTableModel {

    private static final long serialVersionUID = -3722864375285265149L;

    // *** This is the TABLE model! ***
    protected String m_columnNames[] = {};
    /**
     * Column widths in pixels, one per column index. setColumnWidth uses each value as both the
     * minimum and the maximum width.
     */
    protected int[] m_columnWidths = {};
    /**
     * List order is display order. getRows and getTrcGuiRows return this live list, not a copy.
     */
    protected List<TrcGuiRow> m_rows = new ArrayList<TrcGuiRow>();
    /**
     * Parallel to m_columnNames: entry i is the class reported for column i. As declared here,
     * both arrays are empty, so the model reports zero columns until they are replaced.
     */
    protected @SuppressWarnings("unchecked") Class m_columnTypes[] = {};

    private static Logger s_log = Logger.get(TrcGuiConfigTable.class);

    //----------------------------------------------------------------------
    public int getColumnCount() {
        return m_columnNames.length;
    }

    //----------------------------------------------------------------------
    public int getRowCount() {
        return m_rows.size();
    }

    public List<TrcGuiRow> getTrcGuiRows() {
        return m_rows;
    }

    //----------------------------------------------------------------------
    public String getColumnName(int col) {
        return m_columnNames[col];
    }

    //----------------------------------------------------------------------
    public @SuppressWarnings("unchecked") Class getColumnClass(int col) {
        return m_columnTypes[col];
    }

    //----------------------------------------------------------------------
    public TrcGuiRow getRow(int iIndex) {
        return m_rows.get(iIndex);
    }

    public List<TrcGuiRow> getRows() {
        return m_rows;
    }

    public void setRows(List<TrcGuiRow> rows) {
        // Stores clones, so later edits made through this model never reach the caller's row
        // objects. A row whose clone throws is logged and left out, which makes the new list
        // shorter than the input.
        m_rows = new ArrayList<TrcGuiRow>(rows.size());
        for (TrcGuiRow row : rows) {
            try {
                m_rows.add(row.clone());
            } catch (CloneNotSupportedException e) {
                s_log.error(e, "failed to clone " + row);
            }
        }
    }

    //----------------------------------------------------------------------
    public Object getValueAt(int row, int col) {
        // The row index must be in range, because List.get throws otherwise. A null row, or a
        // column beyond the row's own size, is shown as an empty string.
        TrcGuiRow trcguiRow = m_rows.get(row);
        if ((trcguiRow == null) || (col >= trcguiRow.size())) {
            return "";
        }
        return trcguiRow.getColumn(col);
    }

    //----------------------------------------------------------------------
    // for editing with CellEditor:
    public void setValueAt(Object value, int row, int col) {
        TrcGuiRow trcguiRow = m_rows.get(row);
        if (trcguiRow != null) {
            // The editor value must be a String. setColumn appends when col is past the row's end,
            // so editing column 3 of a one-cell row stores the value at index 1.
            trcguiRow.setColumn(col, (String) value);
            fireTableDataChanged();
        }
    }

    //----------------------------------------------------------------------
    //----------------------------------------------------------------------

    public void clear() {
        m_rows.clear();
    }

    //----------------------------------------------------------------------
    public void addRow(TrcGuiRow row) {
        // Delegates to modifyRow, so adding a row whose id is already present replaces that row at
        // its current position.
        modifyRow(row);
    }

    //----------------------------------------------------------------------
    public void removeRow(TrcGuiRow row) {
        // The break is required: removing from m_rows inside a for-each loop and then continuing
        // would throw ConcurrentModificationException. Only the first row with a matching id is
        // removed.
        for (TrcGuiRow oldRow : m_rows) {
            if (row.getId().compareTo(oldRow.getId()) == 0) {
                m_rows.remove(oldRow);
                break;
            }
        }
    }

    //----------------------------------------------------------------------
    public void modifyRow(TrcGuiRow row) {
        // Linear search by id. A match is overwritten at the same index, which keeps its position;
        // otherwise the row is appended at the end.
        for (int index = 0; index < m_rows.size(); index++) {
            TrcGuiRow oldRow = m_rows.get(index);
            if (row.getId().compareTo(oldRow.getId()) == 0) {
                m_rows.set(index, row);
                return;
            }
        }
        m_rows.add(row);
    }

    /**
     * Setting the minimum and maximum to the same value fixes each column at that width. The
     * JTable must have at least as many columns as m_columnWidths has entries.
     */
    public void setColumnWidth(JTable jTable) {
        TableColumnModel tcm = jTable.getColumnModel();
        for (int i = 0; i < m_columnWidths.length; i++) {
            tcm.getColumn(i).setMinWidth(m_columnWidths[i]);
            tcm.getColumn(i).setMaxWidth(m_columnWidths[i]);
        }
    }

    //----------------------------------------------------------------------
    public void moveUp(TrcGuiRow row) {
        // The passed-in instance takes the matched row's place one slot higher. A row already at
        // index 0 stays where it is.
        for (int index = 0; index < m_rows.size(); index++) {
            TrcGuiRow oldRow = m_rows.get(index);
            if (row.getId().compareTo(oldRow.getId()) == 0) {
                if (index > 0) {
                    m_rows.remove(index);
                    m_rows.add(index - 1, row);
                }
                break;
            }
        }

    }

    //----------------------------------------------------------------------
    public void moveDown(TrcGuiRow row) {
        // Scans the whole list and keeps the last index with a matching id. For example, with 3
        // rows and a match at index 1, the row is removed and reinserted at index 2. A match on
        // the last row changes nothing.
        int iIndex = 0;
        int iSize = m_rows.size();
        for (int index = 0; index < m_rows.size(); index++) {
            TrcGuiRow oldRow = m_rows.get(index);
            if (row.getId().compareTo(oldRow.getId()) == 0) {
                iIndex = index;
            }
        }
        if (iIndex < iSize - 1) {
            m_rows.remove(iIndex);
            m_rows.add(iIndex + 1, row);
        }
    }

    //----------------------------------------------------------------------
    // XML stuff
    //----------------------------------------------------------------------
    public boolean loadFromXML(String strFileName, String strRootTag, String strColumnTag1, String strColumnTag2) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        boolean bValid = true;

        // The table is cleared before parsing, so a file that fails to parse leaves the table
        // empty and the method returns false.
        clear();
        Document doc = null;
        try {
            // Reject DOCTYPE declarations to prevent external entity resolution
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder = factory.newDocumentBuilder();
            doc = builder.parse(new File(strFileName));
        } catch (ParserConfigurationException e1) {
            s_log.error(e1, "failed to create document " + strFileName);
            bValid = false;
        } catch (SAXException e) {
            s_log.error(e, "SAX failed to parse " + strFileName);
            bValid = false;
        } catch (FileNotFoundException e) {
            s_log.error(e, "not found: " + strFileName);
            bValid = false;
        } catch (IOException e) {
            s_log.error(e, "IOException: " + strFileName);
            bValid = false;
        }

        if (!bValid) {
            return false;
        }
        Element rootElement = doc.getDocumentElement();
        // getElementsByTagName matches strRootTag case-sensitively and at any depth under the
        // root. The child tags below are matched case-insensitively and only among direct
        // children.
        NodeList list = rootElement.getElementsByTagName(strRootTag);
        for (int j = 0; j < list.getLength(); j++) {
            NodeList children = list.item(j).getChildNodes();

            String strId = null;
            String strColumn1 = null;
            String strColumn2 = null;

            // If a child tag repeats, its last occurrence wins. A missing column tag leaves that
            // column null.
            for (int i = 0; i < children.getLength(); i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeName().equalsIgnoreCase("id")) {
                    strId = childNode.getTextContent();
                } else if (childNode.getNodeName().equalsIgnoreCase(strColumnTag1)) {
                    strColumn1 = childNode.getTextContent();
                } else if (childNode.getNodeName().equalsIgnoreCase(strColumnTag2)) {
                    strColumn2 = childNode.getTextContent();
                }
            }
            TrcGuiRow row = new TrcGuiRow();
            // The id text must be in UUID string form, because UUID.fromString throws otherwise.
            row.setId(UUID.fromString(strId));
            // On a fresh row each setColumn call appends, so the two calls fill indexes 0 and 1 in
            // order.
            row.setColumn(0, strColumn1);
            row.setColumn(1, strColumn2);
            // Through modifyRow, a file with the same id twice keeps the later element's values at
            // the first element's position.
            modifyRow(row);
        }
        return true;
    }

    //----------------------------------------------------------------------
    public void saveToXML(String strFileName, String strRootTag, String strColumnTag1, String strColumnTag2) {
        // Writes a root element "TrcGuiRows" holding one strRootTag element per row, each with id,
        // strColumnTag1 and strColumnTag2 children. loadFromXML reads this layout back when given
        // the same tag names, since it does not check the root element's name.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e3) {
            s_log.error(e3, "failed to create document ");
            return;
        }
        Document locationDoc = builder.newDocument();
        Element elRoot = locationDoc.createElement("TrcGuiRows");
        locationDoc.appendChild(elRoot);

        for (Iterator<TrcGuiRow> it = getRows().iterator(); it.hasNext();) {
            TrcGuiRow row = it.next();

            Element elLocation = locationDoc.createElement(strRootTag);
            Element el = null;
            el = locationDoc.createElement("id");
            el.setTextContent(row.getId().toString());
            elLocation.appendChild(el);

            el = locationDoc.createElement(strColumnTag1);
            // getColumn returns an empty string for a missing cell, so a short row is written with
            // an empty element.
            el.setTextContent(row.getColumn(0));
            elLocation.appendChild(el);
            el = locationDoc.createElement(strColumnTag2);
            el.setTextContent(row.getColumn(1));
            elLocation.appendChild(el);
            elRoot.appendChild(elLocation);
        }

        DOMSource source = new DOMSource(locationDoc);
        PrintStream ps = null;
        try {
            // PrintStream(String) creates the file or truncates an existing one.
            ps = new PrintStream(strFileName);
        } catch (FileNotFoundException e2) {
            s_log.debug("No locations file in " + System.getProperty("user.home") + File.separator + strFileName);
        }
        StreamResult result = new StreamResult(ps);
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
        try {
            // A transformer with no stylesheet copies the DOM to the stream unchanged.
            transformer = transformerFactory.newTransformer();
        } catch (TransformerConfigurationException e1) {
            s_log.error(e1, "TransformerConfigurationException ");
        }

        try {
            if (transformer != null) {
                transformer.transform(source, result);
            }
        } catch (TransformerException e) {
            s_log.error(e, "TransformerException ");
        }
        if (ps != null) {
            ps.close();
        }
    }
}
