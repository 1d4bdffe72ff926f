/*
 * Packs read, write, create and delete flags into one short bitmask, with a demo that prints
 * sample sets and their containment results. Instances are immutable: + and - build a new instance
 * from the combined mask, and the flag vals are computed once after the mask is filled.
 */
package kafka.auth

object Permissions
{
	val READ = 0x0001.shortValue
	val WRITE = 0x0002.shortValue
	val CREATE = 0x0004.shortValue
	val DELETE = 0x0008.shortValue

	def main(args: Array[String]) {
		val p = new Permissions(READ, WRITE, CREATE)
		val q = new Permissions(DELETE, CREATE)
		val t = new Permissions(READ, WRITE)
		val n = new Permissions()
		println("p = " + p + " (" + p.permissions + ")")
		println("q = " + q + " (" + q.permissions + ")")
		println("t = " + t + " (" + t.permissions + ")")
		println("n = " + n + " (" + n.permissions + ")")
		println("p.contains(q) = " + p.contains(q))
		println("p.contains(t) = " + p.contains(t))
	}
}

class Permissions(permissionSet: Array[Short])
{
	private var _permissions: Short = 0
	// ORs each given flag into the mask, so duplicate flags collapse and an empty array leaves the
	// mask at 0.
	permissionSet.foreach { p => _permissions = (_permissions | p).shortValue}

	def this() = this (Array[Short]())

	def this(permissionSet: Short*) = this (Array(permissionSet: _*))

	def permissions = _permissions

	/**
	 * Subset test: p=7 (RWC) and q=12 (CD) give 7&12=4, not 12, so false; t=3 (RW) gives 3, so
	 * true.
	 */
	def contains(that: Permissions): Boolean = {
		(this.permissions & that.permissions) == that.permissions
	}

	def +(that: Permissions): Permissions = {
		new Permissions((this.permissions | that.permissions).shortValue)
	}

	// removes only the bits of that which are actually set here
	def -(that: Permissions): Permissions = {
		// Example: RWC (7) minus CD (12): 12&7=4, then 7-4=3, giving RW.
		new Permissions((this.permissions - (that.permissions & this.permissions)).shortValue)
	}

	override def toString: String = {
		(if (this.readable) "R" else "") +
		(if (this.writable) "W" else "") +
		(if (this.creatable) "C" else "") +
		(if (this.deletable) "D" else "")
	}

	val readable = (this._permissions & Permissions.READ) != 0
	val writable = (this._permissions & Permissions.WRITE) != 0
	val creatable = (this._permissions & Permissions.CREATE) != 0
	val deletable = (this._permissions & Permissions.DELETE) != 0
}
