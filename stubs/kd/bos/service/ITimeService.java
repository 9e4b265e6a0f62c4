/* Stand-in of the host platform: the time service a view hands to dynamic date filters. */
package kd.bos.service;

public interface ITimeService {
}
