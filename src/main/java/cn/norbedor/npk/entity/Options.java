/*
 * Holds three StyleOptions lists, age_area, colors and jobs, through plain getters and setters;
 * each list stays null until it is set.
 */
package cn.norbedor.npk.entity;

import java.util.List;

public class Options {

	private List<StyleOptions> age_area;
	private List<StyleOptions> colors;
	private List<StyleOptions> jobs;
	public List<StyleOptions> getJobs() {
		return jobs;
	}
	public void setJobs(List<StyleOptions> jobs) {
		this.jobs = jobs;
	}
	public List<StyleOptions> getColors() {
		return colors;
	}
	public void setColors(List<StyleOptions> colors) {
		this.colors = colors;
	}
	public List<StyleOptions> getAge_area() {
		return age_area;
	}
	public void setAge_area(List<StyleOptions> age_area) {
		this.age_area = age_area;
	}
	
}
