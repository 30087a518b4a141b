/*
 * Supplies recipient suggestions to MessageCompose through a list adapter backed by m_Results.
 * EmailFilter searches EmailDao for the typed text. Its results replace m_Results and notify the
 * registered observers, which then read getCount, getItem and getView again.
 */
package cn.rennevex.mail;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.dao.EmailDao;

import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.helper.Contacts;
import com.melletix.k9.mail.Address;

import java.util.ArrayList;
import java.util.List;

public class EcmEmailAdapter implements MessageCompose.IEmailAdapter
{

    private final Contacts mContacts;

    /**
     * Holds the observers the list registers; notifyChanged in publishResults tells them the
     * results changed.
     */
    private final DataSetObservable m_DataSetObservable = new DataSetObservable();
    private final Context m_Context;
    /**
     * Replaced, not modified, by each filtering pass; it starts empty, so getCount is 0 before any
     * search.
     */
    List<Address> m_Results = new ArrayList<Address>();
    EmailFilter m_Filter = new EmailFilter();

    public EcmEmailAdapter(Context context)
    {
        m_Context = context;
        // Taken from the application context rather than the context passed in.
        mContacts = Contacts.getInstance(m_Context.getApplicationContext());
    }

    @Override
    public void registerDataSetObserver(DataSetObserver arg0)
    {
        m_DataSetObservable.registerObserver(arg0);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver arg0)
    {
        m_DataSetObservable.unregisterObserver(arg0);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public int getCount()
    {
        return m_Results.size();
    }

    @Override
    public Object getItem(int position)
    {
        return m_Results.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, which point at other addresses once m_Results is replaced, matching
        // hasStableIds returning false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(m_Context);
        // Reuses a recycled row when one is given; only a null convertView inflates a new row,
        // without attaching it to parent.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.recipient_dropdown_item, null);
        }
        // text1 shows the personal name and text2 the address.
        Address address = m_Results.get(position);
        ((TextView) convertView.findViewById(R.id.text1)).setText(address.getPersonal());
        ((TextView) convertView.findViewById(R.id.text2)).setText(address.getAddress());

        return convertView;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A single row layout, so every position reports view type 0.
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isEmpty()
    {
        return m_Results.isEmpty();
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    @Override
    public Filter getFilter()
    {
        return m_Filter;
    }

    class EmailFilter extends Filter
    {

        /**
         * Filter calls this off the UI thread. m_Results is replaced in publishResults, not here.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            List<Address> found = EmailDao.search(constraint);
            FilterResults result = new FilterResults();
            // count mirrors the list size, and values carries the list itself to publishResults.
            result.count = found.size();
            result.values = found;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Observers re-read count and items from m_Results, which is replaced here on the UI
            // thread.
            @SuppressWarnings("unchecked")
            List<Address> found = (List<Address>) results.values;
            m_Results = found;
            m_DataSetObservable.notifyChanged();
        }

    }
}
