# Read by the converter and sourced by the compile and run scripts it writes.
# javahome: the JDK; oraclejdbc: the JDBC driver jar of the database the generated programs use.
javahome=${JAVA_HOME:-/usr/lib/jvm/java-17-openjdk-amd64}
oraclejdbc=/opt/jdbc/ojdbc11.jar
