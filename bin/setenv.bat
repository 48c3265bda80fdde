rem Read by the converter and called by the compile and run scripts it writes.
rem javahome: the JDK; oraclejdbc: the JDBC driver jar of the database the generated programs use.
set javahome=C:\Program Files\Java\jdk-17
set oraclejdbc=C:\jdbc\ojdbc11.jar
