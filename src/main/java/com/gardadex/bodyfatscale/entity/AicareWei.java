/*
 * Holds one scale reading in memory: a time string, weight, temperature, adc value and id. It is
 * filled either by the five-argument constructor or by setters, and no field is persisted or
 * validated here.
 */
package com.gardadex.bodyfatscale.entity;

public class AicareWei 
{

	private String time;
	private double wei;
	private double temp;
	private double adc;
	private int id;
	
	public AicareWei() 
	{
		super();
	}
	
	public AicareWei(String time, double wei, double temp,
			double adc, int id) 
	{
		super();
		this.time = time;
		this.wei = wei;
		this.temp = temp;
		this.adc = adc;
		this.id = id;
	}

	public double getAdc() {
		return adc;
	}

	public int getId() {
		return id;
	}

	public double getTemp() {
		return temp;
	}

	public String getTime() {
		return time;
	}

	public double getWei() {
		return wei;
	}

	/**
	 * Same value as getWei, under the name the screens read it by.
	 */
	public double getWeight() {
		return wei;
	}

	public void setAdc(double adc) {
		this.adc = adc;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTemp(double temp) {
		this.temp = temp;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setWei(double wei) {
		this.wei = wei;
	}

	@Override
	public String toString() {
		// Lists all five fields in declaration order, id last.
		return "AicareWei [time=" + time + ", wei=" + wei + ", temp=" + temp
				+ ", adc=" + adc + ", id=" + id + "]";
	}
	
	
	
	
}
