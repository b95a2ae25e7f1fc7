/*
 * Holds filter criteria as text (gender, age range, times, driver choice, occupation, age, time
 * and job) and serializes them into a JSON object string through toString.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectModel extends AbsModel {

    /**
     * Every field starts as "", so toString emits all nine keys even when no setter has run.
     */
    public String gender = "";
    public String startAge = "";
    public String startTime = "";
    public String whoDrive = "";
    public String endAge = "";
    public String occupation = "";
    public String age = "";
    public String time = "";
    public String job = "";

    public void setGender(String gender){
        this.gender = gender;
    }

    public void setStartAge(String startAge){
        this.startAge = startAge;
    }

    public void setStartTime(String startTime){
        this.startTime = startTime;
    }

    public void setWhoDrive(String whoDrive){
        this.whoDrive = whoDrive;
    }

    public void setEndAge(String endAge){
        this.endAge = endAge;
    }


    public void setOccupation(String occupation){
        this.occupation = occupation;
    }

    public void setAge(String age){
        this.age = age;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setJob(String job){
        this.job = job;
    }


    /**
     * Returns JSON object text, not a debug description. org.json's put removes a key whose value
     * is null, so a field set to null through its setter is left out of the output. A
     * JSONException is only printed, and the keys put before it are still returned.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gender", gender);
            jsonObject.put("startAge", startAge);
            jsonObject.put("startTime", startTime);
            jsonObject.put("whoDrive", whoDrive);
            jsonObject.put("endAge", endAge);
            jsonObject.put("occupation", occupation);
            jsonObject.put("age", age);
            jsonObject.put("time", time);
            jsonObject.put("job", job);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
