/*
 * Exception that carries an integer type code, 1 unless the two-argument constructor sets it, plus
 * the message that both constructors store.
 */
package obvelor.com.mangaauto.data.exception

class MangaException : Throwable {

    var type = 1
        private set
    override var message: String

    constructor(message: String) : super(message) {
        this.message = message
    }

    constructor(type: Int, message: String) : this(message) {
        this.type = type
        this.message = message
    }

    companion object
}
