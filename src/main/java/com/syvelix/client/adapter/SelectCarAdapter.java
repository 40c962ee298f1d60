/*
 * Lists the car types of one CarTypeInfo as dj_listview_item1 rows. Each row shows the included
 * hours and kilometres, the type name, the extra-hour and extra-kilometre fees, the shop price and
 * a photo. The business info is read once in the constructor and shared by every row. The count,
 * the items and the rows all index the same car type list.
 */
package com.syvelix.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvelix.client.R;
import com.syvelix.client.model.CarTypeInfo;
import com.syvelix.client.model.vo.BussinessInfo;
import com.syvelix.client.model.vo.CarType;

import org.kymjs.aframe.bitmap.KJBitmap;

//适配器：适配器其实就是一个类，继承BaseAdapter    
public class SelectCarAdapter extends BaseAdapter   
{   
  
    private BussinessInfo b;

    private CarTypeInfo ctt;
 
    private LayoutInflater mInflater;   
       
    public SelectCarAdapter(Context context, CarTypeInfo ctt)   
    {   
    	this.ctt=ctt;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Read once here; every row uses this same business reference for its included hours and
        // kilometres.
        b=ctt.getBusiness();
    }   
    @Override  
    //获取车型的数量   
    public int getCount()   
    {   
        return ctt.getCat_type().size();
    }   
    @Override  
    public Object getItem(int position)   
    {   
    	 return ctt.getCat_type().get(position);
    }   
    @Override  
    public long getItemId(int position)   
    {   
        return position;   
    }   
    @Override  
    public View getView(int position, View convertView, ViewGroup parent)   
    {   
    	CarType ct=ctt.getCat_type().get(position);
        ViewHolder holder;   
        if (convertView == null) {   
            // Inflating against the parent without attaching keeps the item's layout parameters; a
            // recycled row takes its holder from the tag instead.
            convertView = mInflater.inflate(R.layout.dj_listview_item1, parent, false);   
            holder = new ViewHolder();      
            holder.text1 = (TextView) convertView.findViewById(R.id.textView1);
            holder.text2 = (TextView) convertView.findViewById(R.id.textView2);
            holder.text3 = (TextView) convertView.findViewById(R.id.textView3);
            holder.text4 = (TextView) convertView.findViewById(R.id.textView4);
            holder.text5 = (TextView) convertView.findViewById(R.id.textView5);
            holder.text6 = (TextView) convertView.findViewById(R.id.textView6);          
            holder.car=(ImageView)convertView.findViewById(R.id.id_iv_car);
            holder.tvNum=(TextView)convertView.findViewById(R.id.id_tv_num);
            convertView.setTag(holder);   
               
        } else {   
            holder = (ViewHolder) convertView.getTag();   
        }   
         // With a base time of 4 and a base distance of 50 the line reads 含4小时50公里; with no
         // business info it falls back to zero hours and zero kilometres.
         if (b!=null) {	
        	holder.text1.setText("含"+b.getBase_time()+"小时"+b.getBase_distance()+"公里");
		}else {
			holder.text1.setText("含0小时0公里");
		}
        holder.text2.setText(ct.getGoods_name()); 
        holder.text3.setText("超小时:"+ct.getExtHourFee()+"元/小时");
        holder.text4.setText("超公里:"+ct.getExtKmFee()+"元/公里");
        holder.text5.setText("预估车费");
        holder.text6.setText("￥");
        holder.tvNum.setText(ct.getShop_price());
        // The photo address is a fixed site prefix followed by the car type's image path, and
        // KJBitmap loads it into the row's ImageView.
        String imgUrl ="http://www.carrental.example/"+ct.getOriginal_img();
        KJBitmap kjb=KJBitmap.create();
        kjb.display(holder.car,imgUrl);
        return convertView;   
    }   
       
    //ViewHolder静态类：   
    static class ViewHolder   
    {   
        TextView text1,text2,text3,text4,text5,text6,tvNum;   
        ImageView car;
    }   
  
}
