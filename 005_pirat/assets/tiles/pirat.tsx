<?xml version="1.0" encoding="UTF-8"?>
<tileset version="1.8" name="pirat" tilewidth="64" tileheight="64" tilecount="15" columns="0">
 <tile id="0" type="PlatformTile"><image width="64" height="64" source="../../images/platform.png"/></tile>
 <tile id="1" type="PlatformTile"><properties><property name="Destructible" type="bool" value="true"/></properties><image width="64" height="64" source="../../images/dplatform.png"/></tile>
 <tile id="2" type="RatticusTile"><image width="64" height="64" source="../../images/rat.png"/></tile>
 <tile id="3" type="DynamiteTile"><image width="64" height="64" source="../../images/dynamite.png"/></tile>
 <tile id="4" type="DecorationTile"><image width="64" height="64" source="../../images/deco.png"/></tile>
 <tile id="5" type="EnemyTile"><image width="64" height="64" source="../../images/pirate.png"/></tile>
 <tile id="6" type="EnemyTile"><image width="64" height="64" source="../../images/cat.png"/></tile>
 <tile id="7" type="BoxTile"><image width="64" height="64" source="../../images/box.png"/></tile>
 <tile id="8" type="BarrelTile"><image width="64" height="64" source="../../images/barrel.png"/></tile>
 <tile id="9" type="ButtonTile"><image width="64" height="64" source="../../images/button.png"/></tile>
 <tile id="10" type="DoorTile"><image width="64" height="64" source="../../images/door.png"/></tile>
 <tile id="11" type="LadderTile"><image width="64" height="64" source="../../images/ladder.png"/></tile>
 <tile id="12" type="MousetrapTile"><image width="64" height="64" source="../../images/mousetrap.png"/></tile>
 <tile id="13" type="RopeTile"><image width="64" height="64" source="../../images/rope.png"/></tile>
 <tile id="14" type="CutlassTile"><image width="64" height="64" source="../../images/knife.png"/></tile>
</tileset>
