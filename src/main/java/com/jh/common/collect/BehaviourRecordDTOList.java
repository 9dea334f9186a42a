/*
 * Wraps a list of sessions so a whole batch is serialized as one object, with the list under the
 * BehaviourSessionDTO field.
 */
package com.jh.common.collect;

import java.util.List;

public class BehaviourRecordDTOList {

	private List<BehaviourSessionDTO> BehaviourSessionDTO;

	public void setBehaviourSessionDTO(List<BehaviourSessionDTO> behaviourSessionDTO) {
		this.BehaviourSessionDTO = behaviourSessionDTO;
	}
}
