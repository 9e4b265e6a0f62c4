/* Stand-in of the host platform: the conditions set in a filter grid. */
package kd.bos.entity.filter;

public class FilterCondition {
}
