/*
 * Supplies list rows from two parallel string lists, showing each title with the address at the
 * same index beneath it. getCount follows titleList, so addressList needs at least as many
 * entries, or getView throws for the extra positions.
 */
package com.miralio.ankush.allweather.SplashScreenData

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.miralio.ankush.allweather.R

import java.util.ArrayList

class CitiesAdapter(var titleList: ArrayList<String>, var addressList: ArrayList<String>) : BaseAdapter() {

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call and the recycled view argument is not used, as the
        // lint suppression above allows.
        val rowItem = LayoutInflater.from(parent?.context).inflate(R.layout.city_single_item, parent, false)
        val cityTitle = rowItem.findViewById<TextView>(R.id.cityTitle)
        val cityAddress = rowItem.findViewById<TextView>(R.id.cityAddress)
        cityTitle.text = titleList[position]
        cityAddress.text = addressList[position]
        return rowItem
    }

    /**
     * Returns the position itself rather than the title or address string.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return titleList.size
    }
}
