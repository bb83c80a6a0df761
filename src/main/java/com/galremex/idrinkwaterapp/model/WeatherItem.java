package com.galremex.idrinkwaterapp.model;

/**
 * A city's weather: the current temperature, the day's range, the weather type and the humidity.
 */
public class WeatherItem {

	private String city;
	private String tempRange;
	private String weather;
	private String temp;
	private String sd;

	public WeatherItem(String city, String tempRange, String weather, String temp, String sd) {
		this.city = city;
		this.tempRange = tempRange;
		this.weather = weather;
		this.temp = temp;
		this.sd = sd;
	}

	public String getCity() {
		return city;
	}

	public String getTempRange() {
		return tempRange;
	}

	public String getWeather() {
		return weather;
	}

	public String getTemp() {
		return temp;
	}

	public String getSD() {
		return sd;
	}
}
