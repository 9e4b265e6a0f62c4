/* Stand-in of the host platform: an operation of an entity form, by its key. */
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class DefaultEntityOperate extends FormOperate {
	public DefaultEntityOperate(String operateKey) {
		super(operateKey);
	}
}
