/*
 * Concrete list of Employee, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class EmployeesResponse extends ArrayList<Employee> {
}
