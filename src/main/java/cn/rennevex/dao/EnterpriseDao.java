/*
 * Manages the set of configured enterprise numbers, which ClientConfigDao stores as one
 * comma-separated string, and the removal of one enterprise with its database and per-enterprise
 * settings. getEnterpriseNumbers and saveEnterpriseNumbers convert between that string and a list,
 * and removeEnterprise uses both around switching the current enterprise.
 */
package cn.rennevex.dao;

import cn.rennevex.model.Enterprise;
import cn.rennevex.util.DbHelper;

import java.util.ArrayList;

public class EnterpriseDao {


    public static Enterprise getEnterprise(String id) {
        Enterprise enterprise = new Enterprise();

        return enterprise;
    }

    public static ArrayList<String> getEnterpriseNumbers(){
        String n = ClientConfigDao.getEnterpriseNumbers();
        // Empty pieces are skipped, so an empty setting gives an empty list and "a,,b" gives [a,
        // b].
        String[] nArray = n.split(",");
        ArrayList<String> result = new ArrayList<>();
        for(String item:nArray){
            if(item.length() > 0)
                result.add(item);
        }
        return result;
    }

    public static void saveEnterpriseNumbers(ArrayList<String> numbers){
        StringBuilder builder = new StringBuilder();
        int length = numbers.size();
        // Joins with commas and no trailing separator: [a, b] is saved as "a,b", and an empty list
        // as an empty string.
        for(int i = 0; i < length; i ++){
            String item =  numbers.get(i);
            builder.append(item);
            if(i < length - 1)
                builder.append(",");
        }
        ClientConfigDao.setEnterpriseNumbers(builder.toString());
    }

    /**
     * The enterprise being removed is made current only while EraseDb runs. Then its number is
     * dropped along with its name and its LAN and outer server address and port settings.
     * Afterwards the previous enterprise becomes current again; if the removed one was current,
     * the first remaining one is switched to, or the 未设置 value when none are left.
     */
    public static void removeEnterprise(String number){
        String current = ClientConfigDao.getCurrentEnterprise();
        if(!current.equals(number))
            ClientConfigDao.setCurrentEnterprise(number);
        DbHelper.EraseDb();//清除缓存
        ArrayList<String> enterprises = getEnterpriseNumbers();
        for(int i = 0; i < enterprises.size(); i ++){
            String item = enterprises.get(i);
            if(item.equals(number)){
                enterprises.remove(item);
                ClientConfigDao.remove("EnterpriseName" + number);
                ClientConfigDao.remove("EnterpriseLanServiceIp" + number);
                ClientConfigDao.remove("EnterpriseLanServicePort" + number);
                ClientConfigDao.remove("EnterpriseOuterServiceIp" + number);
                ClientConfigDao.remove("EnterpriseOuterServicePort" + number);
            }
        }
        saveEnterpriseNumbers(enterprises);
        if(!current.equals(number))
            ClientConfigDao.setCurrentEnterprise(current);
        else {
            if(enterprises.size() > 0)
                ClientConfigDao.SwitchEnterprise(enterprises.get(0));
            else
                ClientConfigDao.SwitchEnterprise("未设置");
        }
    }
}
