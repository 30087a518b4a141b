package com.welsanex.friendcircle.views;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base of every friend-circle screen: a title bar (a Toolbar made the action bar, with a back arrow
 * that closes the screen) above the screen's layout, and mCache, where the screens keep the last
 * answers of the server to show at once on the next visit.
 */
public class BaseActivity extends AppCompatActivity {

    protected ObjectCache mCache;
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCache = new ObjectCache(new File(getCacheDir(), "friendcircle"));
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        TypedValue size = new TypedValue();
        int height = getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, size, true)
                ? TypedValue.complexToDimensionPixelSize(size.data, getResources().getDisplayMetrics())
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        frame.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        frame.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(frame);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /** Shows text as the screen's title. */
    public void setTitieText(String text) {
        if (actionBar != null) {
            actionBar.setTitle(text);
        } else {
            setTitle(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Objects kept by key as files of Java serialization in one folder; a missing or unreadable entry
     * reads as null.
     */
    public static class ObjectCache {
        private final File dir;

        public ObjectCache(File dir) {
            this.dir = dir;
            dir.mkdirs();
        }

        private File fileOf(String key) {
            return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9._-]", "_"));
        }

        public void put(String key, Serializable value) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
                out.writeObject(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Object getAsObject(String key) {
            File file = fileOf(key);
            if (!file.exists()) return null;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
