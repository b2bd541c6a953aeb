/*
 * Lock on one remote object; release runs the base logic, then tells owner to unlock.
 */
package com.alvator.v2.repository.remote

import com.alvator.v2.repository._

class RemoteLock(val owner: RemoteRepositoryUtil, val fo: RemoteFileObject) extends FileLock {
  @Override
  override def releaseLock() {
    super.releaseLock()
    owner.unlock(this)
  }
}
