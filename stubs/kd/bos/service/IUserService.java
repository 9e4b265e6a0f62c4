/* Stand-in of the host platform: the user service a view hands to user filters. */
package kd.bos.service;

public interface IUserService {
}
