package com.renvibex

/**
 * The stand-in of the app's servers (stubs/api_server.py), started once per test JVM in its own
 * process by stubs/start-server.sh and stopped when the JVM exits. Surefire points the app's host
 * names at it (stubs/hosts) and trusts its certificate (target/stubs/truststore.p12).
 */
object StubServer {
    private val started by lazy {
        run("start")
        Runtime.getRuntime().addShutdownHook(Thread { run("stop") })
    }

    fun start() = started

    private fun run(action: String) {
        val process = ProcessBuilder("bash", "stubs/start-server.sh", action).inheritIO().start()
        check(process.waitFor() == 0) { "stubs/start-server.sh $action failed" }
    }
}
